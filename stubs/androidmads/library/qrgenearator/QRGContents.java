// Replacement for the QRGenerator library's androidmads.library.qrgenearator.QRGContents: only the
// type constant the app uses.
package androidmads.library.qrgenearator;

public final class QRGContents {
    private QRGContents() {
    }

    public static final class Type {
        /** Plain text: the data is encoded as it is. */
        public static final String TEXT = "TEXT_TYPE";

        private Type() {
        }
    }
}
