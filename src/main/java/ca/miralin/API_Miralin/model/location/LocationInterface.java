package ca.miralin.API_Miralin.model.location;

/**
 * Cette interface permet de definir un pays ou une des ses subdivisions
 */

public interface LocationInterface {

    /**
     * The lookup key for findFromId, matched exactly and case-sensitively.
     */
    public String getId();

    /**
     * An Android string resource id, not the display text.
     */
    public int getStringResource();
}
