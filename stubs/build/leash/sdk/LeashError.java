// Stand-in for Leash's SDK: the error a Leash integration call reports.
package build.leash.sdk;

public class LeashError extends Exception {
    public LeashError(String message) { super(message); }
}
