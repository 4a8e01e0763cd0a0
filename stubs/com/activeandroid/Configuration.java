// Stand-in for the ActiveAndroid ORM (see ActiveAndroid.java): which database and which models.
package com.activeandroid;

import android.content.Context;

/**
 * Builder keeps the application context and model classes; create() bundles them.
 */
public final class Configuration {
	final Context context_;
	final Class<?>[] models_;

	private Configuration(Context context, Class<?>[] models) {
		context_ = context;
		models_ = models;
	}

	public static class Builder {
		private final Context context_;
		private Class<?>[] models_ = new Class<?>[0];

		public Builder(Context context) {
			context_ = context.getApplicationContext();
		}

		public Builder setModelClasses(Class<?>... models) {
			models_ = models;
			return this;
		}

		public Configuration create() {
			return new Configuration(context_, models_);
		}
	}
}
