/*
 * Converts an IP-to-location mapping to and from the client-server stream. The mapping is written
 * as subnet mask bits, a length-prefixed raw address, three location strings, and the
 * geo-coordinate flag with latitude and longitude. Only the country code is transmitted. On read,
 * the country name, continent name and continent code are looked up from it through
 * AbstractLookupService, which is why serialize does not write them.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.geoinfo.AbstractLookupService;
import com.dynatrace.diagnostics.geoinfo.IPMapping;
import com.dynatrace.diagnostics.geoinfo.Location;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.net.InetAddress;

public class ClientServerIpMappingSerializer42<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
    extends DefaultSerializer<IPMapping, EmitterType, ResolverType> {

  /**
   * @param currentVersion version of the client-server data exchange scheme
   */
  public ClientServerIpMappingSerializer42(Version currentVersion) {
    super(currentVersion);
  }

  @Override
  public DefaultSerializer<IPMapping, EmitterType, ResolverType> newInstance(Version currentVersion) {
    return new ClientServerIpMappingSerializer42<>(currentVersion);
  }

  @Override
  public IPMapping deserialize(DataInputInterface di, ResolverType hashObjectResolver) throws IOException {
    IPMapping ipm = new IPMapping();
    // The mask bit count travels as a short, as serialize writes it.
    ipm.setSubnetMaskBits(di.readShort());

    // The length prefix is 4 for an IPv4 address and 16 for IPv6, as InetAddress.getAddress
    // returns. Zero means no address was sent, and then setAddress is not called.
    byte addressLen = di.readByte();
    byte[] addressArray = new byte[addressLen];
    if (addressLen > 0) {
      di.read(addressArray, 0, addressLen);
      ipm.setAddress(addressArray);
    }
    Location loc = new Location();

    // country, continent names are derived from the transmitted country code
    loc.countryCode = hashObjectResolver.resolveString(di);
    loc.countryName = AbstractLookupService.getCountryNameForCountryCode(loc.countryCode);
    // The continent name and code are derived from the looked-up country name, not from the code,
    // so they depend on that first lookup.
    loc.continentName = AbstractLookupService.getContinentForCountry(loc.countryName);
    loc.continentCode = AbstractLookupService.getContinentCodeForCountry(loc.countryName);
    loc.regionCode = hashObjectResolver.resolveString(di);
    loc.city = hashObjectResolver.resolveString(di);
    loc.geoCoordsExist = di.readBoolean();
    // Latitude and longitude are always present in the stream, even when geoCoordsExist is false.
    loc.latitude = di.readFloat();
    loc.longitude = di.readFloat();
    ipm.setLocation(loc);
    return ipm;
  }

  @Override
  public void serialize(IPMapping object, DataOutputInterface out, EmitterType hashObjectEmitter) throws IOException {
    out.writeShort(object.getSubnetMaskBits());
    InetAddress ip = object.getAddress();
    if (ip != null) {
      byte[] address = ip.getAddress();
      // The address length is narrowed to one byte to match the readByte prefix on the reading
      // side.
      out.writeByte((byte) address.length);
      out.write(address);
    } else {
      // A zero length with no bytes following marks a missing address.
      out.writeByte((byte) 0);
    }
    Location loc = object.getLocation();
    hashObjectEmitter.emitString(out, loc.countryCode);
    hashObjectEmitter.emitString(out, loc.regionCode);
    hashObjectEmitter.emitString(out, loc.city);
    out.writeBoolean(loc.geoCoordsExist);
    // Coordinates are written regardless of geoCoordsExist, keeping the layout fixed.
    out.writeFloat(loc.latitude);
    out.writeFloat(loc.longitude);
  }

}
