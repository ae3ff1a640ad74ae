/*
 * Expands Bluetooth UUIDs held as little-endian bytes into full 128-bit UUIDs; the single static
 * helper rejects any length other than 2, 4 or 16.
 */
package scanrecord;

import android.os.ParcelUuid;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

public abstract class BluetoothUuids {
     public static final ParcelUuid BASE_UUID = ParcelUuid.fromString("00000000-0000-1000-8000-00805F9B34FB");

  /**
   * Builds a full UUID from a little-endian 16-bit, 32-bit or 128-bit UUID; short forms are
   * placed on top of {@link #BASE_UUID}.
   */
  public static ParcelUuid fromBytes(byte[] uuidBytes) {
        ByteBuffer buf;
        long u;
        int length = uuidBytes.length;
        if (!(length == 2 || length == 4 || length == 16)) {
            throw new IllegalArgumentException("uuidBytes length invalid - " + length);
        }
        if (length == 16) {
            // The bytes are fully reversed: bytes 8 to 15 form the high half and bytes 0 to 7 the
            // low half.
            buf = ByteBuffer.wrap(uuidBytes).order(ByteOrder.LITTLE_ENDIAN);
            long msb = buf.getLong(8);
            return new ParcelUuid(new UUID(msb, buf.getLong(0)));
        }
        if (length == 2) {
            // Each byte is masked with 255 so a negative byte adds its unsigned value; bytes
            // {0x0D, 0x18} give 0x180D, which shifted left by 32 and added to the base high half
            // 0x0000000000001000 yields 0x0000180D00001000.
            u = (((long) uuidBytes[0]) & 255) + ((((long) uuidBytes[1]) & 255) << 8);
        } else {
            u = ((((long) uuidBytes[0]) & 255) + ((((long) uuidBytes[1]) & 255) << 8)) + ((((long) uuidBytes[2]) & 255) << 16);
            u += (((long) uuidBytes[3]) & 255) << 24;
        }
        return new ParcelUuid(new UUID(BASE_UUID.getUuid().getMostSignificantBits() + (u << 32), BASE_UUID.getUuid().getLeastSignificantBits()));
    }
}
