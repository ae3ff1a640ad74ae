/*
 * Sends the selected part of a text to one specific activity as an ACTION_PROCESS_TEXT intent of
 * type text/plain, carrying the read-only flag. The five untyped arguments are cast in order to
 * Context, ResolveInfo, Boolean, CharSequence and TextRange. A wrong type throws
 * ClassCastException, and a null third argument throws NullPointerException on unboxing.
 */
package textaction;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import androidx.compose.ui.text.TextRange;

import kotlin.Unit;
import kotlin.jvm.functions.Function5;

public final class ProcessTextLauncher implements Function5 {
  @Override
  public final Object invoke(Object p1, Object p2, Object p3, Object p4, Object p5) {
    Context context=(Context) p1;
    ResolveInfo info=(ResolveInfo) p2;
    boolean readOnly=((Boolean) p3).booleanValue();
    CharSequence text=(CharSequence) p4;
    // The selection is unpacked from the TextRange value into a single long, which TextRange.g and
    // TextRange.f then split into the start and end offsets.
    long selection=((TextRange) p5).a;
    // subSequence throws IndexOutOfBoundsException if those offsets fall outside the text.
    String selectedText=text.subSequence(TextRange.g(selection),TextRange.f(selection)).toString();
    Intent intent=new Intent().setAction("android.intent.action.PROCESS_TEXT").setType("text/plain").putExtra("android.intent.extra.PROCESS_TEXT_READONLY",readOnly);
    ActivityInfo activityInfo=info.activityInfo;
    // Setting an explicit package and class targets exactly the resolved activity instead of
    // letting the system choose.
    Intent activityIntent=intent.setClassName(activityInfo.packageName,activityInfo.name);
    activityIntent.putExtra("android.intent.extra.PROCESS_TEXT",selectedText);
    context.startActivity(activityIntent);
    return Unit.INSTANCE;
  }
}
