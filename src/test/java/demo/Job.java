/*
 * A Callable<String> returning done, used to test registration under a generic interface.
 */
package demo;

import java.util.concurrent.Callable;

public class Job implements Callable<String>
{
    public String call()
    {
        return "done";
    }
}
