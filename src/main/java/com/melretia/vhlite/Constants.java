/*
 * Declares four nested interfaces, all empty, inside one outer class.
 */
package com.melretia.vhlite;

public class Constants {

    public interface REQUEST_CODE {
    }

    public interface User {
    }

    public interface Device {
    }

    public interface DownloadStartTime {
    }

}
