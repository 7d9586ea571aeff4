/*
 * Runs NewClass.main with System.out redirected to a buffer and expects the trimmed output to be
 * exactly false.
 */
package test;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class NewClassTest
{
    @Test
    void mainPrintsFalseForAnExpressionOf2010() throws Exception
    {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try
        {
            NewClass.main();
        }
        finally
        {
            // Restoring the original stream in finally means that a main which throws cannot leave
            // later tests writing into the buffer.
            System.setOut(out);
        }
        assertEquals("false", buffer.toString().trim());
    }
}
