package android.support.annotation;

/** Stand-in for an outside class that no registry serves; its one call has nothing to do here. */
public class LoggingProperties {
   public static void DisableLogging() {
   }
}
