/*
 * Supplies a default lookup for tests: a ProxyLookup joining one minimal WindowManager with the
 * services registered in META-INF on the test class loader, chosen through the system property
 * that install() sets. The window manager answers findTopComponent("MainTopComponent") with a
 * single lazily built component whose manager field holds the shared MANAGER, and its registry
 * lists that component as the only opened one. Other queries return null or empty values or do
 * nothing.
 */
package com.welvitra.find;

import java.awt.Frame;
import java.awt.Image;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Set;

import javax.swing.Action;

import sun.misc.Unsafe;

import org.openide.explorer.ExplorerManager;
import org.openide.nodes.Node;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;
import org.openide.windows.Mode;
import org.openide.windows.TopComponent;
import org.openide.windows.TopComponentGroup;
import org.openide.windows.WindowManager;
import org.openide.windows.Workspace;

/**
 * Test default lookup (install() before anything touches Lookup.getDefault()): its window manager
 * knows only the main window, an opened "MainTopComponent" whose explorer manager BWMUtils hands to the
 * program. The real main window needs the whole window system: this one is allocated without its
 * constructor and holds just the explorer manager.
 */
public class TestWindows extends ProxyLookup {

    /**
     * Tests read the tree, the root context and the selection of this manager, the one the main
     * component holds.
     */
    public static final ExplorerManager MANAGER = new ExplorerManager();

    public static void install() {
        System.setProperty("org.openide.util.Lookup", TestWindows.class.getName());
    }

    public TestWindows() {
        // The window manager comes first, so a WindowManager lookup finds it; the second part
        // brings in the service registrations seen by this class's loader.
        super(Lookups.singleton(new WM()), Lookups.metaInfServices(TestWindows.class.getClassLoader()));
    }

    private static TopComponent main;

    /**
     * Synchronized so concurrent first calls build one instance; allocateInstance skips every
     * constructor and field initializer, so only the manager field is set and all other fields
     * keep their default values.
     */
    static synchronized TopComponent main() {
        if (main == null) {
            try {
                Class c = Class.forName("com.welvitra.bwmdesk.MainTopComponent");
                Field f = Unsafe.class.getDeclaredField("theUnsafe");
                f.setAccessible(true);
                main = (TopComponent) ((Unsafe) f.get(null)).allocateInstance(c);
                f = c.getDeclaredField("manager");
                f.setAccessible(true);
                f.set(main, MANAGER);
            } catch (Exception ex) {
                // Any reflective failure, such as a class or field not found, is rethrown
                // unchecked.
                throw new IllegalStateException(ex);
            }
        }
        return main;
    }

    static class Registry implements TopComponent.Registry {
        /**
         * main() builds the component on first use, so asking for the opened components creates
         * it.
         */
        public Set<TopComponent> getOpened() { return Collections.singleton(main()); }
        public TopComponent getActivated() { return null; }
        public Node[] getCurrentNodes() { return new Node[0]; }
        public Node[] getActivatedNodes() { return new Node[0]; }
        public void addPropertyChangeListener(PropertyChangeListener l) { }
        public void removePropertyChangeListener(PropertyChangeListener l) { }
    }

    static class WM extends WindowManager {
        private final Registry registry = new Registry();
        public TopComponent.Registry getRegistry() { return registry; }
        /**
         * Only this ID is known; any other ID yields null.
         */
        public TopComponent findTopComponent(String id) { return "MainTopComponent".equals(id) ? main() : null; }
        public Mode findMode(String name) { return null; }
        public Mode findMode(TopComponent tc) { return null; }
        public Set<? extends Mode> getModes() { return Collections.<Mode>emptySet(); }
        public Frame getMainWindow() { return null; }
        public void updateUI() { }
        protected WindowManager.Component createTopComponentManager(TopComponent c) { return null; }
        public Workspace createWorkspace(String name, String displayName) { return null; }
        public Workspace findWorkspace(String name) { return null; }
        public Workspace[] getWorkspaces() { return new Workspace[0]; }
        public void setWorkspaces(Workspace[] w) { }
        public Workspace getCurrentWorkspace() { return null; }
        public TopComponentGroup findTopComponentGroup(String name) { return null; }
        public void addPropertyChangeListener(PropertyChangeListener l) { }
        public void removePropertyChangeListener(PropertyChangeListener l) { }
        protected void topComponentOpen(TopComponent tc) { }
        protected void topComponentClose(TopComponent tc) { }
        protected void topComponentRequestActive(TopComponent tc) { }
        protected void topComponentRequestVisible(TopComponent tc) { }
        protected void topComponentDisplayNameChanged(TopComponent tc, String s) { }
        protected void topComponentHtmlDisplayNameChanged(TopComponent tc, String s) { }
        protected void topComponentToolTipChanged(TopComponent tc, String s) { }
        protected void topComponentIconChanged(TopComponent tc, Image i) { }
        protected void topComponentActivatedNodesChanged(TopComponent tc, Node[] n) { }
        /**
         * Opened state is reported as false for every component; only the registry lists the main
         * component.
         */
        protected boolean topComponentIsOpened(TopComponent tc) { return false; }
        protected Action[] topComponentDefaultActions(TopComponent tc) { return new Action[0]; }
        /**
         * The ID is the preferred ID, unchanged.
         */
        protected String topComponentID(TopComponent tc, String preferredID) { return preferredID; }
    }
}
