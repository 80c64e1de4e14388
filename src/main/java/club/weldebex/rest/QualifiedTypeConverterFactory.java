/*
 * Answers Retrofit's converter lookups. For each request or response body, pick scans the method
 * annotations and passes the lookup to the JSON or XML factory given at construction. If neither
 * annotation is present it returns null, which tells Retrofit to ask the next factory.
 */
package club.weldebex.rest;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Chooses the JSON or the XML converter per RestApi method by its @Json or @Xml annotation. A
 * method with neither is left to the factories added after this one.
 */
class QualifiedTypeConverterFactory extends Converter.Factory {

    private final Converter.Factory jsonFactory;
    private final Converter.Factory xmlFactory;

    QualifiedTypeConverterFactory(Converter.Factory jsonFactory, Converter.Factory xmlFactory) {
        this.jsonFactory = jsonFactory;
        this.xmlFactory = xmlFactory;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
        // Retrofit passes the method's annotations for response bodies, so @Json or @Xml on the
        // method decides how the result is read.
        Converter.Factory factory = pick(annotations);
        return factory == null ? null : factory.responseBodyConverter(type, annotations, retrofit);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // Method annotations are checked here, not the parameter's, so a single annotation on the
        // method picks the converter for both the request and the response.
        Converter.Factory factory = pick(methodAnnotations);
        return factory == null ? null
                : factory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }

    private Converter.Factory pick(Annotation[] annotations) {
        // The first @Json or @Xml met in the array wins.
        for (Annotation annotation : annotations) {
            if (annotation instanceof Json) {
                return jsonFactory;
            }
            if (annotation instanceof Xml) {
                return xmlFactory;
            }
        }
        return null;
    }
}
