/*
 * Fields are public and filled directly; the class does no parsing or conversion of its own.
 */
package app.protocol;

/** One key record of the policy: id, flag (0xFF = the user's personal key), length and key text. */
public class PkeyInfo {
    public int recId;
    public byte flag;
    public byte length;
    public String pkey;
}
