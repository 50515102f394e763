/*
 * Converts ExecPathFilterCriteria to and from a stream for the 3.0 format. The first byte is the
 * ordinal of the criteria type, and it selects the layout that follows. Servlet criteria carry a
 * URI pattern and a query pattern; webpage criteria carry a timer-name pattern and a page-context
 * pattern. Each pattern string, handled by the emitter or resolver, is followed by one byte
 * holding the ordinal of its match type. Only the servlet and webpage types are handled; any other
 * type makes serialize or deserialize throw IllegalArgumentException.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.shared.ExecPathFilterCriteria;
import com.dynatrace.diagnostics.server.shared.ServletFilterCriteria;
import com.dynatrace.diagnostics.server.shared.WebpageFilterCriteria;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * This class implements the {@link ExecPathFilterCriteria} serialization in protocol 3.0.
 * 
 * @param EmitterType
 * 				The type of the emitter
 * @param ResolverType
 * 				The type of the resolver
 */
public class ClientServerExecPathFilterCriteriaSerializer30<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface>
	extends DefaultSerializer<ExecPathFilterCriteria, EmitterType, ResolverType> {

	public ClientServerExecPathFilterCriteriaSerializer30(Version currentVersion)
	{
		super(currentVersion);
	}

	@Override
	public ExecPathFilterCriteria deserialize(final DataInputInterface in, final ResolverType resolver) throws IOException
	{
		// fromOrd maps the ordinal byte written by serialize back to the type; for example, the
		// ordinal of servlet selects the servlet branch below.
		ExecPathFilterCriteria.FilterCriteriaTypes type = ExecPathFilterCriteria.FilterCriteriaTypes.fromOrd(in.readByte());
		switch (type) {
			case servlet:

				ServletFilterCriteria sFilter = new ServletFilterCriteria();
				
				byte uriPatternMatchOrd;
				// Each pattern string is read before its match-type byte, mirroring serialize;
				// reading them in the other order would misread the stream.
				sFilter.setUriPattern(resolver.resolveString(in));
				uriPatternMatchOrd = in.readByte();
				sFilter.setUriPatternMatch(ExecPathFilterCriteria.MatchTypes.fromOrd(uriPatternMatchOrd));

				sFilter.setQueryPattern(resolver.resolveString(in));
				byte queryPatternMatchOrd = in.readByte();
				sFilter.setQueryPatternMatch(ExecPathFilterCriteria.MatchTypes.fromOrd(queryPatternMatchOrd));
				
				return sFilter;

			case webpage:

				WebpageFilterCriteria wpFilter = new WebpageFilterCriteria();
				
				wpFilter.setTimerNamePattern(resolver.resolveString(in));
				byte timerNamePatternMatchOrd = in.readByte();
				wpFilter.setTimerNamePatternMatch(ExecPathFilterCriteria.MatchTypes.fromOrd(timerNamePatternMatchOrd));

				wpFilter.setPageContextPattern(resolver.resolveString(in));
				byte pageContextPatternMatchOrd = in.readByte();
				wpFilter.setPageContextPatternMatch(ExecPathFilterCriteria.MatchTypes.fromOrd(pageContextPatternMatchOrd));
				
				return wpFilter;
		}

		// Reached when the type has no case above, so a type other than servlet or webpage fails
		// instead of yielding a filter.
		throw new IllegalArgumentException("Unable to serialize ExecpathFilterCriteria of type " + type);
	}

	@Override
	public void serialize(final ExecPathFilterCriteria input, final DataOutputInterface out, final EmitterType emitter) throws IOException
	{
		ExecPathFilterCriteria.FilterCriteriaTypes type = input.getFilterCriteriaType();
		
		// The cast keeps only the low eight bits of the ordinal, which is the value fromOrd
		// receives when reading.
		out.writeByte((byte)type.ordinal());
		
		switch (type) {
		
			case servlet:
				
				// The cast relies on servlet-typed criteria being ServletFilterCriteria instances;
				// if they are not, a ClassCastException is thrown.
				ServletFilterCriteria sFilter = (ServletFilterCriteria) input;
				emitter.emitString(out, sFilter.getUriPattern());
				// The match type ordinal is written as one byte right after its pattern, the order
				// in which deserialize reads it.
				out.writeByte((byte)sFilter.getUriPatternMatch().ordinal());
				emitter.emitString(out, sFilter.getQueryPattern());
				out.writeByte((byte)sFilter.getQueryPatternMatch().ordinal());
				
				break;
				
			case webpage:

				WebpageFilterCriteria wpFilter = (WebpageFilterCriteria) input;
				emitter.emitString(out, wpFilter.getTimerNamePattern());
				out.writeByte((byte)wpFilter.getTimerNamePatternMatch().ordinal());
				emitter.emitString(out, wpFilter.getPageContextPattern());
				out.writeByte((byte)wpFilter.getPageContextPatternMatch().ordinal());
				
				break;
				
			default:

				// Thrown after the type byte has already been written, so the output holds a
				// partial entry when this fires.
				throw new IllegalArgumentException("Unable to serialize ExecpathFilterCriteria of type " + type);
		}
	}

	@Override
	public DefaultSerializer<ExecPathFilterCriteria, EmitterType, ResolverType> newInstance(Version version)
	{
		// Returns a new instance of this same class for the given version.
		return new ClientServerExecPathFilterCriteriaSerializer30<EmitterType, ResolverType>(version);
	}

}
