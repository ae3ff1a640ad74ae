package com.melretia.vhlite.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsOwnerKt;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;

import com.melretia.vhlite.networkUtils.VHApiCallbackImplTest;
import com.zendeto.androidlelibrary.config.DPreferences;
import com.zendeto.androidlelibrary.config.ServerConfig;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.CompanyServer;
import standin.start.AppStart;

/**
 * Drives the Compose screens as a user would, through their semantics (createComposeRule is not set
 * up): the nodes of every Compose root under a view, their texts, clicks and typing.
 */
public final class ComposeScreens {
    /**
     * Holds static helpers only and is never instantiated.
     */
    private ComposeScreens() {
    }

    /** The device and preferences of a user logged in to the server (client CL-NORTH) with Bluetooth on. */
    public static void logIn(CompanyServer server) throws Exception {
        AppStart.newProcess();
        Application app = RuntimeEnvironment.getApplication();
        // The property points the app at this server and is set before the login call below.
        System.setProperty(ServerConfig.SERVER_URL_PROPERTY, server.baseUrl());
        shadowOf(app).grantPermissions(AppStart.USER_GRANTED_PERMISSIONS);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The login response is JSON, and its bdToken and ClientCode are stored as the logged-in
        // user's.
        String login = VHApiCallbackImplTest.login(app, "tech.one", "Cooler#2024").getResponse();
        DPreferences.setBdToken(app, new JSONObject(login).getString("bdToken"));
        DPreferences.setClientCode(app, new JSONObject(login).getString("ClientCode"));
        DPreferences.setIsLogout(app, false);
    }

    /** Runs the main looper, with the server's and the scan's threads, until the condition holds. */
    public static void settle(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 200 rounds of 25 ms, about 5 s. It returns without failing if the condition
        // never holds, so callers assert afterwards. The sleep lets the other threads post work,
        // and idle runs that work.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Runs whatever was posted as the condition turned true. This also runs once when the
        // condition already held at the start.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Walks the view tree depth first. A Compose root's whole merged semantics tree is taken and
     * its child views aren't walked. A view with no Compose root gives an empty list.
     */
    public static List<SemanticsNode> nodes(View view) {
        List<SemanticsNode> out = new ArrayList<>();
        if (view instanceof ViewRootForTest) {
            // With merging on, a button's child text sits on the button's own node, which is what
            // button() relies on.
            out.addAll(SemanticsOwnerKt.getAllSemanticsNodes(((ViewRootForTest) view).getSemanticsOwner(), true, true));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(nodes(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** Every text shown under the view: texts, then a field's typed text. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        for (SemanticsNode node : nodes(view)) {
            // Nodes without text give an empty list, so they add nothing.
            for (AnnotatedString text : node.getConfig().getOrElse(SemanticsProperties.INSTANCE.getText(), ArrayList::new)) out.add(text.getText());
            // Only text fields carry editable text, so it is null elsewhere.
            AnnotatedString typed = node.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getEditableText(), () -> null);
            if (typed != null) out.add(typed.getText());
        }
        return out;
    }

    /**
     * Returns the first node in tree order whose text matches exactly, with no trimming or partial
     * match. The error lists every text on screen.
     */
    public static SemanticsNode withText(View view, String text) {
        for (SemanticsNode node : nodes(view)) {
            for (AnnotatedString shown : node.getConfig().getOrElse(SemanticsProperties.INSTANCE.getText(), ArrayList::new))
                if (shown.getText().equals(text)) return node;
        }
        throw new AssertionError("No \"" + text + "\" in " + texts(view));
    }

    /** The clickable node with this text (a button, not a title with the same text). */
    public static SemanticsNode button(View view, String text) {
        for (SemanticsNode node : nodes(view)) {
            // Skipping nodes without a click action keeps a same-text title from being returned.
            if (!node.getConfig().contains(SemanticsActions.INSTANCE.getOnClick())) continue;
            for (AnnotatedString shown : node.getConfig().getOrElse(SemanticsProperties.INSTANCE.getText(), ArrayList::new))
                if (shown.getText().equals(text)) return node;
        }
        throw new AssertionError("No button \"" + text + "\" in " + texts(view));
    }

    /** The nodes with this content description (the scan icons), in screen order. */
    public static List<SemanticsNode> described(View view, String description) {
        List<SemanticsNode> out = new ArrayList<>();
        for (SemanticsNode node : nodes(view))
            if (node.getConfig().getOrElse(SemanticsProperties.INSTANCE.getContentDescription(), ArrayList::new).contains(description)) out.add(node);
        return out;
    }

    /** The text fields, in screen order. */
    public static List<SemanticsNode> fields(View view) {
        List<SemanticsNode> out = new ArrayList<>();
        // A node counts as a field when it takes the set-text action.
        for (SemanticsNode node : nodes(view)) if (node.getConfig().contains(SemanticsActions.INSTANCE.getSetText())) out.add(node);
        return out;
    }

    public static boolean enabled(SemanticsNode node) {
        // A node is enabled unless it carries the Disabled property.
        return !node.getConfig().contains(SemanticsProperties.INSTANCE.getDisabled());
    }

    public static void click(SemanticsNode node) {
        // Calls the click lambda directly; the node must have a click action.
        node.getConfig().get(SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
    }

    public static void type(SemanticsNode field, String text) {
        // Replaces the field's text with this plain text, which has no span or paragraph styles.
        field.getConfig().get(SemanticsActions.INSTANCE.getSetText()).getAction().invoke(new AnnotatedString(text, new ArrayList<>(), new ArrayList<>()));
    }

    /** The keyboard's action (search) on a field. */
    public static void imeAction(SemanticsNode field) {
        // The field must declare a keyboard action.
        field.getConfig().get(SemanticsActions.INSTANCE.getOnImeAction()).getAction().invoke();
    }
}
