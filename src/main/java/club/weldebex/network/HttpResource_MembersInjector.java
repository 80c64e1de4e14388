/*
 * Dagger members injector for HttpResource: it holds one Provider per injected field and, in
 * injectMembers, takes a value from each and assigns it directly to the field, which works because
 * those fields are protected or package-private in the same package.
 */
package club.weldebex.network;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import org.simpleframework.xml.Serializer;

public final class HttpResource_MembersInjector implements MembersInjector<HttpResource> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<Serializer> serializerProvider;

  public HttpResource_MembersInjector(
      Provider<OkHttpClient> clientProvider,
      Provider<Gson> gsonProvider,
      Provider<Serializer> serializerProvider) {
    this.clientProvider = clientProvider;
    this.gsonProvider = gsonProvider;
    this.serializerProvider = serializerProvider;
  }

  /**
   * Equivalent to the constructor; it only stores the providers, so nothing is resolved until
   * injectMembers runs.
   */
  public static MembersInjector<HttpResource> create(
      Provider<OkHttpClient> clientProvider,
      Provider<Gson> gsonProvider,
      Provider<Serializer> serializerProvider) {
    return new HttpResource_MembersInjector(clientProvider, gsonProvider, serializerProvider);
  }

  /**
   * Sets client, gson, then serializer, querying each provider once per call.
   */
  @Override
  public void injectMembers(HttpResource instance) {
    injectClient(instance, clientProvider.get());
    injectGson(instance, gsonProvider.get());
    injectSerializer(instance, serializerProvider.get());
  }

  public static void injectClient(HttpResource instance, OkHttpClient client) {
    instance.client = client;
  }

  public static void injectGson(HttpResource instance, Gson gson) {
    instance.gson = gson;
  }

  public static void injectSerializer(HttpResource instance, Serializer serializer) {
    instance.serializer = serializer;
  }
}
