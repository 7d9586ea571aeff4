/*
 * A Greeter whose text is hello unless a different one is passed to the constructor.
 */
package demo;

public class Hello implements Greeter
{
    private String greeting = "hello";

    public Hello()
    {
    }

    public Hello(String greeting)
    {
        this.greeting = greeting;
    }

    public String greet()
    {
        return greeting;
    }
}
