package com.welvitra.model;

/**
 * Presently the class just return icons for Recipe commands. 
 *  
 */
public final class RecipeAppFeature extends AbAppFeature {

    /**
     * Default constructor.
     */
    public RecipeAppFeature() {
    	super();
        
    }

    public final String getName() {
        return getClass().getName();
    }

    public final String getIcon() {
        return "com/welvitra/options/recipe.png";
    }

    //--------------------------- Feature Enablement logic ----------------------------------
    /**
     * Auto register the feature by instantiating it in a static initializer.
     */
    static {
        new RecipeAppFeature();
    }


}
