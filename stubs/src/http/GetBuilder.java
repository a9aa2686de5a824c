// Stand-in for okhttputils' GetBuilder (okhttputils is not served by any registry): a GET request built with HttpClient.
package http;

public class GetBuilder extends HttpClient.Builder<GetBuilder> {
    GetBuilder() {
        super("GET");
    }
}
