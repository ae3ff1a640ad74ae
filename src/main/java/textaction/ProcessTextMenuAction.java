/*
 * Works as a context-menu item action. The context, resolved activity, read-only flag, text and
 * packed selection are captured at construction. When invoked with the menu session, it builds the
 * same explicit ACTION_PROCESS_TEXT intent as ProcessTextLauncher, starts that activity and then
 * closes the session.
 */
package textaction;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import androidx.compose.foundation.text.contextmenu.data.TextContextMenuSession;
import androidx.compose.ui.text.TextRange;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ProcessTextMenuAction implements Function1 {
  public final Context context;

  public final ResolveInfo resolveInfo;

  public final boolean readOnly;

  public final CharSequence text;

  /**
   * A TextRange packed into a long; TextRange.g and TextRange.f take the substring bounds from it.
   */
  public final long selection;

  public ProcessTextMenuAction(Context context, ResolveInfo resolveInfo,
      boolean readOnly, CharSequence text, long selection) {
    this.context = context;
    this.resolveInfo = resolveInfo;
    this.readOnly = readOnly;
    this.text = text;
    this.selection = selection;
  }

  @Override
  public final Object invoke(Object p1) {
    // The argument must be a TextContextMenuSession, or the cast throws ClassCastException.
    TextContextMenuSession session=(TextContextMenuSession) p1;
    // The text is read when the action runs, so the offsets must still fit the captured
    // CharSequence at that point.
    String selectedText=text.subSequence(TextRange.g(selection),TextRange.f(selection)).toString();
    Intent intent=new Intent().setAction("android.intent.action.PROCESS_TEXT").setType("text/plain").putExtra("android.intent.extra.PROCESS_TEXT_READONLY",readOnly);
    ActivityInfo activityInfo=resolveInfo.activityInfo;
    Intent info=intent.setClassName(activityInfo.packageName,activityInfo.name);
    info.putExtra("android.intent.extra.PROCESS_TEXT",selectedText);
    context.startActivity(info);
    // The session is closed only after startActivity returns; if starting the activity throws,
    // this line is not reached and the menu stays open.
    session.close();
    return Unit.INSTANCE;
  }
}
