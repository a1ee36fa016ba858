// Stand-in for AndroidX core's NotificationCompat, which no registry here serves: only the members
// that the listener calls, handing on to the platform's Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.content.Context;

public class NotificationCompat {

	public static final int PRIORITY_MIN = Notification.PRIORITY_MIN;
	public static final int PRIORITY_LOW = Notification.PRIORITY_LOW;
	public static final int PRIORITY_DEFAULT = Notification.PRIORITY_DEFAULT;
	public static final int PRIORITY_HIGH = Notification.PRIORITY_HIGH;

	public static class Builder {
		private final Notification.Builder builder;

		/**
		 * This stub always calls the two-argument Notification.Builder constructor, which exists
		 * only from API 26, whereas the library's builder also works on older platforms.
		 */
		public Builder(Context context, String channelId) {
			builder = new Notification.Builder(context, channelId);
		}

		public Builder setSmallIcon(int icon) {
			builder.setSmallIcon(icon);
			return this;
		}

		public Builder setContentTitle(CharSequence title) {
			builder.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text) {
			builder.setContentText(text);
			return this;
		}

		public Builder setPriority(int priority) {
			builder.setPriority(priority);
			return this;
		}

		public Builder setAutoCancel(boolean autoCancel) {
			builder.setAutoCancel(autoCancel);
			return this;
		}

		public Builder setStyle(BigTextStyle style) {
			builder.setStyle(style.style);
			return this;
		}

		public Builder setSortKey(String sortKey) {
			builder.setSortKey(sortKey);
			return this;
		}

		public Notification build() {
			return builder.build();
		}
	}

	public static class BigTextStyle {
		private final Notification.BigTextStyle style = new Notification.BigTextStyle();

		public BigTextStyle bigText(CharSequence text) {
			style.bigText(text);
			return this;
		}
	}
}
