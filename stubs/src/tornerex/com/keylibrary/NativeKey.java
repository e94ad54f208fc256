package tornerex.com.keylibrary;

/**
 * Stand-in for the maker's native key library, which no registry serves. The stub feed server
 * answers plain JSON, so the body is handed on unchanged.
 */
public class NativeKey {

    public String decryptFromNative(String body) {
        return body;
    }
}
