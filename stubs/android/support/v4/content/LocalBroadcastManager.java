// Stand-in for the support library's LocalBroadcastManager: the type only,
// for InterstitialHelperBase's field, which stays null.
package android.support.v4.content;

public class LocalBroadcastManager {
}
