package first.lyra.register;

public class LyraDamageRegister {
    /**
     * No damage type is used yet, so nothing is registered; kept so the mod's setup order stays
     * in one place.
     */
    public static void init() {
    }
}
