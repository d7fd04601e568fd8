package tv.danmaku.bili.utils.device;

/**
 * Models of TV sets and boxes that report no television feature.
 */
public class TVModels {
    private static final String[] MODEL_PREFIXES = {
            "MiBOX", "MiTV", "AFT", "Nexus Player", "ADT-1", "SHIELD Android TV", "BRAVIA", "Android TV"
    };

    public static boolean isTVModel(String model) {
        if (model == null)
            return false;
        for (String prefix : MODEL_PREFIXES) {
            if (model.startsWith(prefix))
                return true;
        }
        return false;
    }
}
