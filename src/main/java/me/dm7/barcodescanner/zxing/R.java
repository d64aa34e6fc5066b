package me.dm7.barcodescanner.zxing;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int borderAlpha = 2130903151;
        public static final int borderColor = 2130903152;
        public static final int borderLength = 2130903153;
        public static final int borderWidth = 2130903154;
        public static final int cornerRadius = 2130903358;
        public static final int finderOffset = 2130903492;
        public static final int laserColor = 2130903633;
        public static final int laserEnabled = 2130903634;
        public static final int maskColor = 2130903733;
        public static final int roundedCorner = 2130903923;
        public static final int shouldScaleToFill = 2130903951;
        public static final int squaredFinder = 2130903981;

        private attr() {
        }
    }

    public static final class color {
        public static final int viewfinder_border = 2131034911;
        public static final int viewfinder_laser = 2131034912;
        public static final int viewfinder_mask = 2131034913;

        private color() {
        }
    }

    public static final class integer {
        public static final int viewfinder_border_length = 2131296325;
        public static final int viewfinder_border_width = 2131296326;

        private integer() {
        }
    }

    public static final class styleable {
        public static final int BarcodeScannerView_borderAlpha = 0;
        public static final int BarcodeScannerView_borderColor = 1;
        public static final int BarcodeScannerView_borderLength = 2;
        public static final int BarcodeScannerView_borderWidth = 3;
        public static final int BarcodeScannerView_cornerRadius = 4;
        public static final int BarcodeScannerView_finderOffset = 5;
        public static final int BarcodeScannerView_laserColor = 6;
        public static final int BarcodeScannerView_laserEnabled = 7;
        public static final int BarcodeScannerView_maskColor = 8;
        public static final int BarcodeScannerView_roundedCorner = 9;
        public static final int BarcodeScannerView_shouldScaleToFill = 10;
        public static final int BarcodeScannerView_squaredFinder = 11;
        public static final int[] BarcodeScannerView = {R.attr.borderAlpha, R.attr.borderColor, R.attr.borderLength, R.attr.borderWidth, R.attr.cornerRadius, R.attr.finderOffset, R.attr.laserColor, R.attr.laserEnabled, R.attr.maskColor, R.attr.roundedCorner, R.attr.shouldScaleToFill, R.attr.squaredFinder};

        private styleable() {
        }
    }
}
