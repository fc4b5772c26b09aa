package javax.microedition.location;

/**
 * Stand-in for JSR-179's location criteria; the phone's GPS stand-in takes none.
 */
public class Criteria {
}
