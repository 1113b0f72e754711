/*
 * Declares one setup call that fixes an API call's operation and its read, delete and return
 * flags.
 */
package MideNia;

public interface ApiCallConfigurer extends ApiCallHandler {
  void configure(String apiCall, String operation, boolean isRead, boolean allowDelete, boolean supportsReturn);
}
