/* Stand-in for the native library of the device's OAID service: empty, so that
   System.loadLibrary("msaoaidsec") finds it. The service itself is com.zenrotor.stubs.oaid.DeviceOaid. */
