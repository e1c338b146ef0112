/*
 * Builds an authorized multipart POST to "/user/update" that carries only the profile fields a
 * caller has set. E-mail, password and avatar start as null, and the chained setters fill them in.
 * getBuilder adds a part only for each field that is non-null. So a caller that changes only the
 * avatar sends no e-mail or password fields.
 */
package nl.taltaro.tweevoortwaalf.data.rest.request.builder.user;

import android.content.Context;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.File;

import nl.taltaro.tweevoortwaalf.data.rest.request.builder.AuthorizedRequestBuilder;
import nl.taltaro.tweevoortwaalf.data.rest.request.builder.BodyBuilder;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Session;

public class UpdateProfileRequestBuilder extends AuthorizedRequestBuilder {

    private String mEmail;
    private String mPassword;
    private File mImageFile;

    /**
     * Constructor
     *
     * @param context
     */
    public UpdateProfileRequestBuilder(Context context, Session session) {
        super(context, session, "/user/update");

        // Each null keeps the matching part out of the body until its setter supplies a value.
        mEmail = null;
        mPassword = null;
        mImageFile = null;
    }

    @Override
    public Request.Builder getBuilder() {

        // Build multipart
        MultipartBuilder multipart_builder = new MultipartBuilder();

        // If no setter was called, the multipart gets no parts at all.
        if (mEmail != null) {
            multipart_builder.addFormDataPart("email", mEmail);
        }

        if (mPassword != null) {
            multipart_builder.addFormDataPart("password", mPassword);
        }

        // Attach image
        if (mImageFile != null) {
            // Same avatar part as in registration: an explicit Content-Disposition with the file's
            // name, and a body typed image/jpeg.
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

    /**
     * Each setter returns this, so several can be chained before the request is built.
     */
    public UpdateProfileRequestBuilder setEmail(String email) {
        if (!email.equals(mEmail)) {
            mEmail = email;
        }

        return this;
    }

    public UpdateProfileRequestBuilder setPassword(String password) {
        mPassword = password;

        return this;
    }

    public UpdateProfileRequestBuilder setAvatar(File avatar) {
        mImageFile = avatar;

        return this;
    }
}
