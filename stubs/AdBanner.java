import java.util.Hashtable;

/**
 * Stand-in for the ad service's banner, which can't be had here. It shows no ad: the game goes
 * on behind it as after a dismissed ad.
 */
public final class AdBanner {
    public AdBanner(Shooting midlet, Hashtable params) {
    }
}
