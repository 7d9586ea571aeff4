/*
 * Interface whose implementations IServiceTest registers, looks up and removes.
 */
package demo;

public interface Greeter
{
    String greet();
}
