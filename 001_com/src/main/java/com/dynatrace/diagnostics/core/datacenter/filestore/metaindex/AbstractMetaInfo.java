/*
 * Base for metadata records that read stored values through a file-session resolver. Strings are
 * held either as a value or as a positive offset that the resolver turns into a string. Array
 * references resolve to a long array whose entries are string offsets. The resolver is transient
 * and can be set after construction, and the methods that use it need it set first.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.metaindex;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.customref.HashableLongArray;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;

import java.io.IOException;

public abstract class AbstractMetaInfo {

   protected transient FileSessionPrimitiveResolverInterface resolver;

   protected AbstractMetaInfo() {}

   protected AbstractMetaInfo(FileSessionPrimitiveResolverInterface pri) {
      resolver = pri;
   }

   public void setResolver(PrimitiveResolverInterface pri) {
      // Accepts only a file-session resolver and throws IllegalArgumentException for any other
      // type, including null.
      if (!(pri instanceof FileSessionPrimitiveResolverInterface)) {
         throw new IllegalArgumentException();
      }
      this.resolver = (FileSessionPrimitiveResolverInterface)pri;
   }

   protected String resolveString(String value, long offset) throws SerializationException {
      String result = value;
      // A present value wins. When there is no value, an offset of zero or less also yields null
      // without touching the resolver.
      if (result == null && offset > 0) {
         try {
            result = resolver.resolveString(offset);
         } catch (IOException e) {
            throw new SerializationException(e);
         }
      }
      return result;
   }

   protected String[] resolveStringArrayRef(long arrayRef) throws IOException {
      return AbstractMetaInfo.resolveStringArrayRef(resolver, arrayRef);
   }


   public static String[] resolveStringArrayRef(PrimitiveResolverInterface pri, long arrayRef) throws IOException{
      String[] sArray = null;

         HashableLongArray array = pri.resolveLongArray(arrayRef);
         // A null or empty array yields an empty String array, never null; otherwise each long is
         // resolved as a string offset, in order.
         if (array != null && array.longArray() != null && array.longArray().length > 0) {
            sArray = new String[array.longArray().length];
            for (int index = 0; index < sArray.length; index++) {
               sArray[index] = pri.resolveString(array.longArray()[index]);
            }
         } else {
            sArray = new String[0];
         }

      return sArray;

   }

   public StoredSessionReference getSessionReference() {
     return resolver.getSessionReference();
   }

}
