/*
 * Toolbar button for the shared NewRecipeAction whose visibility and enabled state follow the
 * current user's recipe app feature. Being added to a component tree syncs its state and registers
 * it as a listener on that feature. Removal unregisters it, and each change notification re-runs
 * the same sync.
 */
package com.welvitra.controls.toolbarbuttons;

import com.welvitra.model.ModelUtils;
import com.welvitra.model.RecipeAppFeature;
import com.welvitra.model.spi.AAppFeature;
import com.welvitra.model.spi.AAppFeatureListener;
import com.welvitra.nbnodes.actions.NewRecipeAction;

import org.openide.util.actions.CallableSystemAction;
import org.openide.util.actions.SystemAction;

public class NewRecipeButton extends ToolbarButton implements AAppFeatureListener
{	
	public NewRecipeButton()
	{
		super((CallableSystemAction)SystemAction.get(NewRecipeAction.class), true);
	}
	
	public NewRecipeButton(String text)
	{
		super((CallableSystemAction)SystemAction.get(NewRecipeAction.class), false);
	}

	public void addNotify() {
		super.addNotify();
		// Syncing before listening means the button is correct even if no change event ever
		// arrives.
		init();
		AAppFeature feature = getFeature();
		if (feature != null) {
			feature.addAppFeatureListener(this);
		}
	}

	public void removeNotify() {
		super.removeNotify();
		AAppFeature feature = getFeature();
		if (feature != null) {
			feature.removeAppFeatureListener(this);
		}
	}

	private void init() {
		AAppFeature feature = getFeature();
		// When the user has no such feature, the button is both hidden and disabled.
		setVisible(feature != null && feature.isVisible());
		setEnabled(feature != null && feature.isEnabled());
	}

	private AAppFeature getFeature() {
		return ModelUtils.getCurrentUser().getAppFeature(
				RecipeAppFeature.class.getName());
	}

	public void appFeatureChanged(AAppFeature feature) {
		init();
	}

}
