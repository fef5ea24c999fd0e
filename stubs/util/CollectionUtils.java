// Stand-in for a renamed collection helper (util.CollectionUtils, which no registry serves): array to modifiable list.
package util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static List asList(Object[] array) {
        return array == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(array));
    }
}
