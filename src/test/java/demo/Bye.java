/*
 * A Greeter that returns bye; IServiceTest registers it at runtime.
 */
package demo;

public class Bye implements Greeter
{
    public String greet()
    {
        return "bye";
    }
}
