package syvonor.videodownloader.browser.View.draglistview;

/**
 * Mutable box whose single public field any holder of the reference can read or replace.
 */
public class ValueHolder {

   /** the holder's payload */
   public Object value;

}
