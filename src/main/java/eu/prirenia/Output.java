/*
 * Writes text to standard output; writeln appends a newline.
 */
package eu.prirenia;

public class Output {

    public void write(String text) {
        System.out.print(text);
    }

    public void writeln(String text) {
        write(text + "\n");
    }
}
