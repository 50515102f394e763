/*
 * Models a server-path measure tied to one API name, with the API string deciding its key, its
 * chart color and whether two instances match. Every constructor and the setter turn a null API
 * into an empty string and set the match mode to StringMatch.equals. Comparisons go through
 * getApiMatchCompatible, which returns equals, while the stored apiMatch is only saved and
 * restored. isOfType maps an APIMeasureType onto the metric reference's key id.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.sdk.ui.utils.ColorUtils;
import com.dynatrace.diagnostics.server.shared.chartprocessing.APIMeasureType;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;
import com.dynatrace.diagnostics.util.ui.RgbColor;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ApiMeasure extends ServerPathBasedMeasure<MeasureConfig> {
    
    private static final String API_KEY = "api";
    private static final String API_MATCH_KEY = "apimatch";
    
    private String api;
    private StringMatch apiMatch;
    
    public ApiMeasure(MetricReferenceInterface mr){
        super(mr);
        api = "";
        apiMatch = StringMatch.equals;
    }
    
    public ApiMeasure(MetricReferenceInterface mr, String api){
        super(mr);
        // The empty default is kept when the given api is null.
        this.api = "";
        apiMatch = StringMatch.equals;
        if (api != null) {
            this.api = api;
        }
    }
    
    /** For SerializedBy support */
    public ApiMeasure(){
        this.api = "";
        this.apiMatch = StringMatch.equals;
    }

    @Override
    public MeasureType getInitialMeasureType() {
        return MeasureType.ApiMeasure;
    }
    
    @Override
    public RgbColor getRgbColor() {
        // The color is computed once and cached in rgbColor; the API's own color is used unless
        // api is null, in which case one random color is picked.
        if(rgbColor == null) {
            RgbColor color = null;
            if(api == null) {
                color = ColorUtils.getRandomColors(1).get(0);
            } else {
                color = ColorUtils.getColorForApi(api);
            }
            rgbColor = color;
        }
        return rgbColor;
    }
    
    private boolean matchesApi(ApiMeasure other){
        // Matching compares only the API strings, with the match mode from getApiMatchCompatible.
        return matchesString(getApi(), other.getApi(), getApiMatchCompatible());
    }
    
    @Override
    public boolean matchesConfig(MeasureInterface<?> measure){
        // The exact runtime class must match, so a subclass instance never matches this class.
        if (measure.getClass() != getClass()) {
            return false;
        }
        return matchesApi((ApiMeasure)measure);
    }
    
    @Override
    public boolean matchesSourceGroup(MeasureInterface<?> measure){
        if (measure.getClass() != getClass()) {
            return false;
        }
        ApiMeasure mb = (ApiMeasure)measure;
        // The API must match before the inherited source-group check is consulted.
        return matchesApi(mb) && super.matchesSourceGroup(measure);
    }
    
    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append(',');
        sb.append("api=").append(api);
        return sb.toString();
    }
    
    public String getApi() {
        return api;
    }
    
    public void setApi(String api) {
        this.api = api == null ? "" : api;
    }

    @Override    
    public ApiMeasure clone(){
        return (ApiMeasure)super.clone();
    }

    @Override
    public String getKey() {
        // The key is the API string itself, e.g. an api of "x" yields key "x", and it is empty
        // when no API was set.
        return api;
    }

    public Object getAdditionalMeasureKey() {
        return getApi();
    }
    
    /**
     * @return always StringMatch.equals
     */
    public StringMatch getApiMatchCompatible() {
        return StringMatch.equals;
    }
    
    @Deprecated
    public void setApiMatchCompatible(StringMatch apiMatch) {
        this.apiMatch = apiMatch;
    }

    
    @Override
    public void restoreState(MementoInterface mi, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
        super.restoreState(mi, cache);
        // Missing attributes keep the current values as defaults.
        api= mi.getString(API_KEY, api);
        apiMatch = mi.getEnum(API_MATCH_KEY, apiMatch);
    }
    
    @Override
    public void saveState(MementoInterface mi, MementoCacheInterface cache) {
        super.saveState(mi, cache);
        // Writes the api and the stored match mode under fixed keys that restoreState reads back.
        mi.putString(API_KEY, api);
        mi.putEnum(API_MATCH_KEY, apiMatch);
    }
    
    /**
     * 
     * @param type - APIMeasureType
     * @return true if the current object is of given APIMeasureType
     */
    public boolean isOfType(APIMeasureType type){
        // Each timing type is recognized by an exact key id text; Unfiltered accepts any measure,
        // and a type not listed throws a RuntimeException.
        String keyId = getMetricReference().getKeyId();
        switch (type){
            case APICPUExecutionTime : return keyId.equals("Execution CPU Time");
            case APIExecutionTime : return keyId.equals("Execution Time");
            case APISyncTime : return keyId.equals("Sync Time");
            case APIWaitTime : return keyId.equals("Wait Time");
            case Unfiltered : return true;
            default : throw new RuntimeException("APIMeasureType: " + type.toString() + " is unknown");
        }
    }
}
