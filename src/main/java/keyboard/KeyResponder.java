package keyboard;

import java.util.HashMap;
import java.util.Map;

/** The responder that tracks which keys are down: physical key to logical key. */
public class KeyResponder implements Responder {
    /**
     * A raw map, so its keys and values are not type-checked.
     */
    public final Map pressedKeys = new HashMap<>();
}
