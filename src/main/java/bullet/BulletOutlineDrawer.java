/*
 * Draws a bullet shape on an Android Canvas. The shape's left edge is at offsetX, and the shape is
 * centred vertically on baseline. When invoked, it asks the span's Shape for an Outline at the
 * stored size, density and a layout direction. It then draws that outline according to its kind. A
 * generic path and a rounded rect that needs a path are drawn through a translated canvas. A plain
 * rounded rect and a rectangle are drawn directly from computed edges. The method returns Unit so
 * the object can serve as a Kotlin no-argument function.
 */
package bullet;

import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.geometry.RoundRect;
import androidx.compose.ui.geometry.RoundRectKt;
import androidx.compose.ui.graphics.AndroidPath;
import androidx.compose.ui.graphics.AndroidPath_androidKt;
import androidx.compose.ui.graphics.Outline;
import androidx.compose.ui.graphics.Path;
import androidx.compose.ui.graphics.Shape;
import androidx.compose.ui.text.platform.style.CustomBulletSpan;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.LayoutDirection;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class BulletOutlineDrawer implements Function0 {
  public final CustomBulletSpan span;

  /**
   * Passed unchanged as the first argument to the shape's outline call.
   */
  public final long size;

  /**
   * Its sign chooses the layout direction, and the value also scales the width in the rounded and
   * rectangle branches.
   */
  public final int bulletDirection;

  public final Canvas canvas;

  public final Paint paint;

  public final int offsetX;

  /**
   * The vertical centre line of the bullet, not its top.
   */
  public final float baseline;

  public BulletOutlineDrawer(CustomBulletSpan span, long size, int bulletDirection, Canvas canvas,
      Paint paint, int offsetX, float baseline) {
    this.span = span;
    this.size = size;
    this.bulletDirection = bulletDirection;
    this.canvas = canvas;
    this.paint = paint;
    this.offsetX = offsetX;
    this.baseline = baseline;
  }

  @Override
  public final Object invoke() {
    Shape shape=span.a;
    // Only a positive value gives Ltr; zero and negative values both give Rtl.
    LayoutDirection direction=bulletDirection>0?LayoutDirection.Ltr:LayoutDirection.Rtl;
    Density density=span.d;
    Outline outline=shape.a(size,direction,density);
    float left=(float)offsetX;
    if (outline instanceof Outline.Generic) {
      canvas.save();
      Path path=((Outline.Generic) outline).a;
      Rect rect=path.getBounds();
      // Centres the path on baseline: with rect.d - rect.b equal to 10 and baseline 40, the path
      // is translated down to 35.
      float top=baseline - (rect.d - rect.b) / 2.0F;
      canvas.translate(left,top);
      // Only an AndroidPath can be drawn here; any other Path implementation makes this throw
      // UnsupportedOperationException.
      if (!(path instanceof AndroidPath)) {
        throw new UnsupportedOperationException("Unable to obtain android.graphics.Path");
      }
      canvas.drawPath(((AndroidPath) path).a,paint);
      // Restoring undoes the translate so later drawing on the same canvas is not shifted.
      canvas.restore();
    } else if (outline instanceof Outline.Rounded) {
      RoundRect roundRect=((Outline.Rounded) outline).a;
      // When RoundRectKt.c is false, the round rect is copied into a new path and drawn through a
      // translated canvas, like the generic branch.
      if (!RoundRectKt.c(roundRect)) {
        AndroidPath roundPath=AndroidPath_androidKt.a();
        Path.q(roundPath,roundRect);
        canvas.save();
        float top=baseline - roundRect.a() / 2.0F;
        canvas.translate(left,top);
        canvas.drawPath(roundPath.a,paint);
        canvas.restore();
      } else {
        // The corner radius is the float whose bits are the upper 32 bits of roundRect.e, and the
        // same value is used for both x and y radii.
        float radius=Float.intBitsToFloat((int)(roundRect.e>>32));
        // The right edge is offsetX plus roundRect.b() times the direction: with b() equal to 8,
        // direction -1 and offsetX 100, it lands at 92, so the rect grows leftward.
        canvas.drawRoundRect(left,baseline - roundRect.a() / 2.0F,roundRect.b() * bulletDirection + left,roundRect.a() / 2.0F + baseline,radius,radius,paint);
      }
    } else {
      if (!(outline instanceof Outline.Rectangle)) {
        // Any outline kind other than generic, rounded or rectangle ends here with an exception.
        throw new NoWhenBranchMatchedException();
      }
      Rect rect=((Outline.Rectangle) outline).a;
      float halfHeight=(rect.d - rect.b) / 2.0F;
      canvas.drawRect(left,baseline - halfHeight,android.support.v4.media.session.a_2.a(rect.c,rect.a,bulletDirection,left),halfHeight + baseline,paint);
    }
    return Unit.INSTANCE;
  }
}
