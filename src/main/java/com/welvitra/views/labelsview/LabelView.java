/*
 * Tree view of the current user's labels, limited by an optional filter. getRootContext builds the
 * label root for that filter and adds both this view and the filter to the root's content. While
 * the view is shown, it listens to the smart label app feature, found by its class name. Any
 * change to that feature triggers a refresh.
 */
package com.welvitra.views.labelsview;

import com.welvitra.common.BWMException;
import com.welvitra.db.api.AFilter;
import com.welvitra.db.api.DBException;
import com.welvitra.model.ModelUtils;
import com.welvitra.model.spi.AAppFeature;
import com.welvitra.model.spi.AAppFeatureListener;
import com.welvitra.model.spi.AUser;
import com.welvitra.nbnodes.LabelNode;
import com.welvitra.views.BWMBeanTreeView;

import org.openide.nodes.Node;

/**
 * Explorer and view pair presents view implementation.
 *
 */
public class LabelView extends BWMBeanTreeView implements AAppFeatureListener {

    /**
     * (non-JavaDoc)
     * @param filter the filter for view nodes
     * @return the root node content for view
     * @see com.welvitra.views.BWMBeanTreeView#getRootContext(com.welvitra.db.api.AFilter)
     */
    public Node getRootContext(AFilter filter) throws BWMException, DBException {
        AUser user = ModelUtils.getCurrentUser();
        LabelNode.LabelRootNode labelsroot = LabelNode.getFilteredLabelsRoot(user, filter);
        // Instances of this view's class are removed from the content before this one is added.
        labelsroot.removeClassInstancesFromContent(this.getClass());
        labelsroot.addContent(this);
        // A null filter is not added to the content.
        if (filter != null) {
            labelsroot.addContent(filter);
        }
        return labelsroot;
    }

    public void addNotify() {
        super.addNotify();
        // The feature class is resolved once and cached in smartLabelAppFeatureClass, and its name
        // is the key for the lookup. If the user has no such feature, no listener is added.
        AAppFeature feature = ModelUtils.getCurrentUser().getAppFeature((smartLabelAppFeatureClass == null ? (smartLabelAppFeatureClass = classForName("com.welvitra.model.SmartLabelAppFeature")) : smartLabelAppFeatureClass).getName());
        if (feature != null) {
            feature.addAppFeatureListener(this);
        }
    }

    public void removeNotify() {
        // Unregisters from the same feature that addNotify looked up, using the same cached class.
        super.removeNotify();
        AAppFeature feature = ModelUtils.getCurrentUser().getAppFeature((smartLabelAppFeatureClass == null ? (smartLabelAppFeatureClass = classForName("com.welvitra.model.SmartLabelAppFeature")) : smartLabelAppFeatureClass).getName());
        if (feature != null) {
            feature.removeAppFeatureListener(this);
        }
    }

    public void appFeatureChanged(AAppFeature feature) {
        // Refreshes the view, passing null for both the filter and the IDs.
        this.refresh(null, null);
    }

    // resolves a class by name, reporting a missing class as NoClassDefFoundError
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            // The checked ClassNotFoundException is rethrown as an unchecked NoClassDefFoundError
            // with the original as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
    /**
     * Stays null until addNotify or removeNotify first resolves the class.
     */
    static Class smartLabelAppFeatureClass;
}
