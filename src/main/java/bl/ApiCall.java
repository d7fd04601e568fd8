package bl;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;

/**
 * A call of an ApiServices interface: the answer's body is turned into T by the parser set on it.
 */
public class ApiCall<T> {
    private final Call<ResponseBody> mCall;
    private Converter<ResponseBody, T> mParser;

    ApiCall(Call<ResponseBody> call) {
        mCall = call;
    }

    public void setParser(Converter<ResponseBody, T> parser) {
        mParser = parser;
    }

    /** Runs the call on this thread; an answer other than 2xx keeps its error body. */
    public Response<T> execute() throws IOException {
        Response<ResponseBody> response = mCall.execute();
        if (!response.isSuccessful()) {
            return Response.error(response.errorBody(), response.raw());
        }
        ResponseBody body = response.body();
        try {
            return Response.success(mParser.convert(body), response.raw());
        } finally {
            body.close();
        }
    }
}
