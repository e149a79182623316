/*
 * Stand-in for the JD-style address selector library, written for this project.
 * One Province entry: its id (used to ask for the next level) and its display name.
 */
package chihane.jdaddressselector.model;

public class Province {
    public int id;
    public String name;

    public Province() {
    }
}
