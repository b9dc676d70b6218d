/*
 * Lets Gson deserialize a link response body into a CaLinkEnvelope of CaLink.
 */
package melroTro;

import com.pelvilor.manythingviewer.Classes.iot.model.CaLink;

import api.CaLinkEnvelope;
import com.google.gson.reflect.TypeToken;

class CaLinkTypeToken extends TypeToken<CaLinkEnvelope<CaLink>> {
    public CaLinkTypeToken() {
    }
}
