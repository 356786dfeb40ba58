/*
 * Static helpers for finding nodes in an accessibility tree and for reading another package's
 * string resources in the wrapped locale. The find* methods use the platform's text or view-id
 * search, keep at most one match and recycle the other nodes returned. The search* methods walk
 * the tree by hand with getChild and return the first match in depth-first pre-order. The
 * traverseNode pair only logs nodes. Both getString overloads return an empty string when the
 * package is not installed.
 */
package com.android.uitasks;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.android.taflib.Gtaf;
import com.android.taflib.helpers.LocaleContextWrapper;
import com.android.taflib.helpers.LocaleHelper;
import com.android.taflib.helpers.LogHelper;

import java.util.List;
import java.util.Locale;

public class UiTaskUtil {

    /* Packages in settings */
    public static String PACKAGE_SETTINGS = "com.android.settings";
    public static String PACKAGE_SYSTEM = "com.android";

    /**
     * Each property is logged under its own Gtaf.isDebug() check, so child is never read when
     * debug is off.
     */
    public static void describeNode(int level, AccessibilityNodeInfo child) {
        if(Gtaf.isDebug()) LogHelper.log("describeNode level  " + level) ;
        if(Gtaf.isDebug()) LogHelper.log("child getClassName " + child.getClassName()) ;
        if(Gtaf.isDebug()) LogHelper.log("child getViewIdResourceName " + child.getViewIdResourceName()) ;
        if(Gtaf.isDebug()) LogHelper.log("child getText " + child.getText()) ;
        if(Gtaf.isDebug()) LogHelper.log("isClickable " + child.isClickable()) ;
        if(Gtaf.isDebug()) LogHelper.log("isEnabled " + child.isEnabled()) ;
    }

    /**
     * Returns the first clickable node among those matching resName, or null. The platform search
     * expects a fully qualified id, such as the "android:id/title" used elsewhere.
     */
    public static AccessibilityNodeInfo findButtonById(AccessibilityNodeInfo parent, String resName) {

        AccessibilityNodeInfo childClickable = null;

        List<AccessibilityNodeInfo> children = parent.findAccessibilityNodeInfosByViewId(resName);

        for (AccessibilityNodeInfo child : children) {
            // Once a node is kept, childClickable is non-null, so every later node, clickable or
            // not, takes the else branch and is recycled.
            if(childClickable == null && child.isClickable()) {
                childClickable = child;
            } else {
                child.recycle();
            }
        }

        return childClickable;
    }

    /**
     * Same selection as findButtonById, but the platform text search matches by case-insensitive
     * containment, so "clear" also hits a node reading "Clear cache".
     */
    public static AccessibilityNodeInfo findButtonByText(AccessibilityNodeInfo parent, String text) {

        AccessibilityNodeInfo childClickable = null;

        List<AccessibilityNodeInfo> children = parent.findAccessibilityNodeInfosByText(text);

        for (AccessibilityNodeInfo child : children) {
            if(childClickable == null && child.isClickable()) {
                childClickable = child;
            } else {
                child.recycle();
            }
        }

        return childClickable;
    }

    /**
     * Keeps the first text match whatever its class and returns its direct parent only if that
     * parent is clickable. Only one level up is checked.
     */
    public static AccessibilityNodeInfo findClickablePanelByChildText(AccessibilityNodeInfo parent, String text) {

        AccessibilityNodeInfo childText = null;

        List<AccessibilityNodeInfo> children = parent.findAccessibilityNodeInfosByText(text);

        for (AccessibilityNodeInfo child : children) {

            if(childText == null ) {
                childText = child;
            } else {
                child.recycle();
            }
        }

        AccessibilityNodeInfo panelClickable = null;

        if(childText != null) {
            AccessibilityNodeInfo pane = childText.getParent();
            if(pane.isClickable()) {
                panelClickable = pane;
            } else {
                // A parent that is not clickable is recycled here and null is returned.
                pane.recycle();
            }
        }

        return panelClickable;
    }

    /**
     * Like findClickablePanelByChildText, but it keeps only the first text match whose view id
     * equals resourceName, ignoring case.
     */
    public static AccessibilityNodeInfo findClickablePanelByChildTextAndResourceName(AccessibilityNodeInfo parent, String text, String resourceName) {

        AccessibilityNodeInfo childText = null;

        List<AccessibilityNodeInfo> children = parent.findAccessibilityNodeInfosByText(text);

        for (AccessibilityNodeInfo child : children) {

            // equalsIgnoreCase is called on resourceName, so a node with a null id compares false
            // instead of throwing. resourceName itself must not be null.
            if(childText == null && resourceName.equalsIgnoreCase(child.getViewIdResourceName())) {
                childText = child;
            } else {
                child.recycle();
            }
        }

        AccessibilityNodeInfo panelClickable = null;

        if(childText != null) {
            AccessibilityNodeInfo pane = childText.getParent();
            if(pane.isClickable()) {
                panelClickable = pane;
            } else {
                pane.recycle();
            }
        }

        return panelClickable;
    }


    /**
     * Returns the first text match whose class name is exactly android.widget.TextView. A node
     * reporting any other class name is recycled.
     */
    public static AccessibilityNodeInfo findTextViewByText(AccessibilityNodeInfo parent, String text) {

        AccessibilityNodeInfo childTV = null;

        List<AccessibilityNodeInfo> children = parent.findAccessibilityNodeInfosByText(text);

        for (AccessibilityNodeInfo child : children) {
            if (childTV == null && child.getClassName().equals(TextView.class.getName())) {
                childTV = child;
            } else {
                child.recycle();
            }
        }

        return childTV;
    }

    /**
     * Builds a context whose configuration differs only in locale and returns its Resources, so
     * lookups resolve in desiredLocale.
     */
    public static Resources getLocalizedResources(Context context, Locale desiredLocale) {
        Configuration conf = context.getResources().getConfiguration();
        // The copy is what setLocale changes, so the Configuration returned by
        // context.getResources() is not modified.
        conf = new Configuration(conf);
        conf.setLocale(desiredLocale);
        Context localizedContext = context.createConfigurationContext(conf);
        return localizedContext.getResources();
    }

    /**
     * Reads resId from whichPackage's resources through a context wrapped in
     * LocaleHelper.getLocale(). Only NameNotFoundException is caught. resId must belong to
     * whichPackage's table.
     */
    public static String getString(int resId, String whichPackage) {
        String str = "";
        try{
            LocaleContextWrapper lcTarget = LocaleContextWrapper.wrap(UiTaskLib.getContext(), LocaleHelper.getLocale());
            PackageManager pm=lcTarget.getPackageManager();
            Resources resources=pm.getResourcesForApplication(whichPackage);
            return resources.getString(resId);
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.logx(e);
        }
        return str;
    }

    /**
     * Looks up the id by name, with type "string", in whichPackage. For example,
     * "clear_cache_btn_text" with "com.android.settings" resolves
     * com.android.settings:string/clear_cache_btn_text.
     */
    public static String getString(String resName, String whichPackage) {
        String str = "";
        try{
            LocaleContextWrapper lcTarget = LocaleContextWrapper.wrap(UiTaskLib.getContext(), LocaleHelper.getLocale());
            PackageManager pm = lcTarget.getPackageManager();
            Resources resources=pm.getResourcesForApplication(whichPackage);
            // getIdentifier returns 0 when no such name exists. getString(0) then throws
            // Resources.NotFoundException, which this catch does not handle.
            int id = resources.getIdentifier(resName,"string",whichPackage);
            return resources.getString(id);
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.logx(e);
        }
        return str;
    }


    /**
     * Appends every clickable, enabled node whose class name is in whichClassNames, visiting the
     * whole subtree in pre-order. A match does not stop the descent into its children.
     */
    public static void searchAllButtons(AccessibilityNodeInfo node, List<AccessibilityNodeInfo> outButtons, List<String> whichClassNames) {
        // Also ends a branch when getChild returns null.
        if (node == null) {
            return;
        }

        if(node.isClickable() &&  node.isEnabled() && whichClassNames.contains(node.getClassName())) {
            outButtons.add(node);
        }

        if(node.getChildCount()>0) {
            for (int i = 0; i < node.getChildCount(); i++) {
                searchAllButtons(node.getChild(i), outButtons,whichClassNames);
            }
        }
    }

    /**
     * Compares each node's text with btnText, ignoring case. On a clickable match it returns the
     * node's parent, not the node. A match that is not clickable falls through to its children.
     */
    public static AccessibilityNodeInfo searchButtonByText(AccessibilityNodeInfo node, String btnText) {
        // Concatenating with "" turns a null text into "null", so a node without text matches only
        // btnText "null".
        String text = "" + node.getText();
        if(btnText.equalsIgnoreCase(text)) {
            if(node.isClickable()) {
                return node.getParent();
            }
        }

        if(node.getChildCount()>0) {
            for (int i = 0; i < node.getChildCount(); i++) {
                // Children are searched the same way, so only a clickable match returns.
                AccessibilityNodeInfo info = searchButtonByText(node.getChild(i), btnText);
                if(info !=null) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first clickable, enabled node whose text is non-null and not in btnsText. For
     * example, with ["Cancel"] a clickable "OK" is returned, while a clickable node with null text
     * is skipped and its children are searched.
     */
    public static AccessibilityNodeInfo searchButtonNotHavingText(AccessibilityNodeInfo node, List<String> btnsText) {
        if (node == null) {
            return null;
        }

        if(node.isClickable() &&  node.isEnabled()) {
            if(node.getText()!=null) {
                String text = node.getText().toString();
                // List.contains uses exact equality, so "cancel" is not excluded by "Cancel".
                if(!btnsText.contains(text)) {
                    return node;
                }
            }
        }

        if(node.getChildCount()>0) {
            for (int i = 0; i < node.getChildCount(); i++) {
                AccessibilityNodeInfo info = searchButtonNotHavingText(node.getChild(i),btnsText);
                if(info!=null) {
                    return info;
                }
            }
        }

        return null;
    }

    /**
     * Returns the parent of the first node whose text equals text, ignoring case, with no
     * clickability check. In pre-order a matching ancestor wins over its descendants.
     */
    public static AccessibilityNodeInfo searchPanelByChildText(AccessibilityNodeInfo node, String text) {
        String nextText = ""+node.getText();
        if(text.equalsIgnoreCase(nextText)) {
            return node.getParent();
        }

        if(node.getChildCount()>0) {
            for (int i = 0; i < node.getChildCount(); i++) {
                AccessibilityNodeInfo info = searchPanelByChildText(node.getChild(i),text);
                if(info !=null) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Logs each node through describeNode, with level as its depth from the start node. It always
     * returns null, because no branch returns a node.
     */
    public static AccessibilityNodeInfo traverseNode(int level, AccessibilityNodeInfo node) {
        if(node == null) {
            return null;
        }
        describeNode(level, node);

        if(node.getChildCount()>0) {
            // level is raised once before the loop, so every direct child is logged at the same
            // depth, one below this node.
            level++;
            for (int i = 0; i < node.getChildCount(); i++) {
                AccessibilityNodeInfo toRet =traverseNode(level, node.getChild(i));
                if(toRet!=null) {
                    return toRet;
                }
            }
        }
        return null;
    }

    /**
     * Starts the logging walk at depth 0.
     */
    public static AccessibilityNodeInfo traverseNode(AccessibilityNodeInfo node) {
        return traverseNode(0, node);
    }
}
