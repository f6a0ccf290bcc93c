/*
 * Holds a single version number as a double.
 */
package mobi.eldaren.models;

public class Version {
    public double version;
}
