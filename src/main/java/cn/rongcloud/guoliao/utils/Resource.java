/*
 * Parcelable holder for a single Uri that may be null. Two instances are equal when their uris are
 * equal or both null, and hashCode agrees with that rule. Parceling writes and reads just the uri
 * through ParcelUtils, and CREATOR rebuilds an instance from a parcel.
 */
package cn.rongcloud.guoliao.utils;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

public class Resource implements Parcelable {

    protected Uri uri;
    public Resource() {
    }

    public Resource(Uri uri) {
        this.uri = uri;
    }

    /**
     * Takes the other resource's Uri reference as is; the given resource must not be null.
     */
    public Resource(Resource resource) {
        this.uri = resource.getUri();
    }

    public Resource(String uri) {
        this(Uri.parse(uri));
    }

    public Uri getUri(){return uri;}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int hashCode(){
        // The no-argument constructor leaves uri null, which hashes to 0.
        return uri == null ? 0 : uri.hashCode();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        ParcelUtils.writeToParcel(out, uri);
    }

    public Resource(Parcel parcel) {
        // Reads the uri back through ParcelUtils, matching the single write in writeToParcel.
        this(ParcelUtils.readFromParcel(parcel,Uri.class));
    }

    @Override
    public boolean equals(Object o){
        if (!(o instanceof Resource)) return false;
        Resource resource = (Resource) o;
        // Null-safe comparison: a null uri equals only another null uri.
        return resource.getUri() == null ? this.getUri() == null : resource.getUri().equals(this.getUri());
    }

    public static final Parcelable.Creator<Resource> CREATOR = new Parcelable.Creator<Resource>() {

        @Override
        public Resource createFromParcel(Parcel parcel) {
            return new Resource(parcel);
        }

        @Override
        public Resource[] newArray(int size) {
            return new Resource[size];
        }
    };
}
