package cn.bertsir.zbar;

/**
 * Stand-in for the zbar QR scanner's settings (cn.bertsir.zbar.QrConfig). The scanner needs a
 * camera; the stand-in QrManager takes the code as text, so these camera and view options are
 * accepted and have nothing to drive.
 */
public class QrConfig {

    public static class Builder {

        /**
         * Setters here ignore their arguments, unlike zbar's, which store them.
         */
        public Builder setScanLineStyle(int style) {
            return this;
        }

        public Builder setShowDes(boolean show) {
            return this;
        }

        public Builder setShowTitle(boolean show) {
            return this;
        }

        public Builder setLineSpeed(int speed) {
            return this;
        }

        public Builder setPlaySound(boolean play) {
            return this;
        }

        public QrConfig create() {
            return new QrConfig();
        }
    }
}
