/*
 * Builds a multipart POST to "/user/create" without a session. It sends nickname, e-mail and
 * password as form fields, plus an optional avatar image. getBuilder assembles the parts anew on
 * each call, then hands the multipart to BodyBuilder and attaches the result to the superclass
 * builder.
 */
package nl.taltaro.tweevoortwaalf.data.rest.request.builder.user;

import android.content.Context;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.File;

import nl.taltaro.tweevoortwaalf.data.rest.request.builder.BodyBuilder;
import nl.taltaro.tweevoortwaalf.data.rest.request.builder.RequestBuilder;

public class EmailRegisterRequestBuilder extends RequestBuilder {

    private final String mEmail;
    private final String mPassword;
    private final String mNickname;
    /**
     * May be null; then no avatar part is added.
     */
    private final File mImageFile;

    /**
     * Constructor
     *
     * @param context
     * @param email
     * @param password
     * @param nickname
     * @param imageFile
     */
    public EmailRegisterRequestBuilder(Context context, String email, String password, String nickname, File imageFile) {
        super(context, "/user/create");

        mEmail = email;
        mPassword = password;
        mNickname = nickname;
        mImageFile = imageFile;
    }

    @Override
    public Request.Builder getBuilder() {

        // Build multipart
        MultipartBuilder multipart_builder = new MultipartBuilder()
                .addFormDataPart("nickname", mNickname)
                .addFormDataPart("email", mEmail)
                .addFormDataPart("password", mPassword);

        // Attach image
        if (mImageFile != null) {
            // The avatar part gets a hand-built Content-Disposition header so it can carry a
            // filename. The file's own name is inserted as is, and the body is labelled image/jpeg
            // whatever file is given.
            multipart_builder.addPart(Headers.of(
                            "Content-Disposition",
                            String.format("form-data; name=\"avatar\"; filename=\"%s\"",
                                    mImageFile.getName())
                    ),
                    RequestBody.create(MediaType.parse("image/jpeg"), mImageFile));
        }

        return super.getBuilder()
                .post(BodyBuilder.fromMultipart(multipart_builder));
    }
}
