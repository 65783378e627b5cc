package tw.com.pelsavik.sdk.internal;

/**
 * 處理 request code 常數的類別
 */
public class PelsaVikSdkRequestCodeManager {
    /**
     * Shifts every code so it is unlikely to clash with the host app's own request codes; Android
     * accepts only the lower 16 bits.
     */
    private static final int Offset = 155;

    /**
     * request code 的常數列表
     */
    public enum Root {
        GoogleSignIn(0), InAppBillingPurchase(1);
        private final int rootValue;

        Root(int value) {
            this.rootValue = value;
        }

        /**
         * 取得 request code 值
         */
        public int toRequestCode() {
            // For example GoogleSignIn gives 0 + 155 = 155 and InAppBillingPurchase gives 156.
            return rootValue + Offset;
        }
    }
}
