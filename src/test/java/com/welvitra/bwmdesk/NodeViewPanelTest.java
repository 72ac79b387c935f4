/*
 * Checks which explorer view receives the child selections of the shown node panel. It makes proxy
 * views that log their name on each childNodeSelected call, and points a NodeViewPanel at one of
 * them. It then selects the active day node to get a folder panel shown and fires a selection from
 * that panel. After the panel is switched to a second view, the log must show that only the new
 * view got the second selection.
 */
package com.welvitra.bwmdesk;

import com.welvitra.TestHome;
import com.welvitra.bwmdesk.api.AFolderNodePanel;
import com.welvitra.bwmdesk.api.APropNode;
import com.welvitra.model.spi.AUser;
import com.welvitra.model.spi.Model;
import com.welvitra.nbnodes.JournalModel;
import com.welvitra.views.ExplorerWindowView;

import java.beans.PropertyChangeEvent;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.openide.nodes.Node;

import static org.junit.Assert.*;

/**
 * The node panel beside the tree: after the main window switches the explorer view,
 * the selections made in the shown panel go to the new view only.
 */
public class NodeViewPanelTest {

    /**
     * Log of the view names that received childNodeSelected, in call order.
     */
    static List calls = new ArrayList();

    static ExplorerWindowView view(final String name) {
        return (ExplorerWindowView) Proxy.newProxyInstance(NodeViewPanelTest.class.getClassLoader(),
                new Class[]{ExplorerWindowView.class}, new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] args) {
                if (m.getName().equals("childNodeSelected")) {
                    calls.add(name);
                }
                // Equality and hash code follow identity so each proxy is a distinct view; every
                // other call returns null.
                return m.getName().equals("equals") ? Boolean.valueOf(proxy == args[0])
                        : m.getName().equals("hashCode") ? Integer.valueOf(System.identityHashCode(proxy)) : null;
            }
        });
    }

    @Test
    public void selectionsGoToTheViewSwitchedTo() throws Exception {
        TestHome.reset();
        AUser user = Model.Factory.getInstance().getCurrentUser();
        user.resetToDefault();
        user.setSetupComplete();
        user.save();

        NodeViewPanel panel = new NodeViewPanel();
        panel.setExplorerView(view("food"));
        Node day = JournalModel.getActiveDateNode(user);
        // A selectedNodes change with the day node makes the panel show that node's folder panel
        // as its first child.
        panel.propertyChange(new PropertyChangeEvent(this, "selectedNodes", null, new Node[]{day}));
        AFolderNodePanel shown = (AFolderNodePanel) panel.getComponent(0);

        // An empty selection is enough, since only the call itself is logged.
        shown.fireChildNodeSelected(new APropNode[0]);
        assertEquals("[food]", calls.toString());
        panel.setExplorerView(view("journal"));
        shown.fireChildNodeSelected(new APropNode[0]);
        // The exact log proves the first view got nothing after the switch.
        assertEquals("[food, journal]", calls.toString());
    }
}
