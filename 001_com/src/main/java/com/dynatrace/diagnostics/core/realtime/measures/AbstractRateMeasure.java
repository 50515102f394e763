/*
 * Models a measure whose value is the ratio of two other measures, each held through a
 * MeasureReference as dividend and divisor. Config matching, the key and validity all depend on
 * both operands being set. restoreState and saveState persist each operand under its own child
 * memento, and the reference-referrer methods let outside code list, drop or swap the operand
 * instances. An operand may be null after removeInvalidMeasureReference or an incomplete restore,
 * and getKey, toString, isValid and isAutoSubscribable each check for that.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.server.shared.MeasureSubscription;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * This measure represents the calculation: <br>
 * dividend / divisor <br>
 *
 * @param <OPERANDTYPE> the configuration type of the dividend and divisor measures
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class AbstractRateMeasure<OPERANDTYPE> extends Measure<MeasureConfig> implements MeasureReferenceReferrer {
    
    private static final long serialVersionUID = 1;
    
    // Numerator operand; null until set or restored, and cleared again by
    // removeInvalidMeasureReference.
    private MeasureReference<?> dividend;
    private MeasureReference<?> divisor;
    
    public AbstractRateMeasure(){
        super(); 
    }
    
    public AbstractRateMeasure(MetricReferenceInterface mr){
        super(mr);
    } 
    
    @Override
    public boolean matchesConfig(MeasureInterface<?> measure){
        // Requires the exact same runtime class, so two different rate subclasses with equal
        // operands never match; then both operands must be equal.
        if (measure.getClass() != getClass()) {
            return false;
        }
        AbstractRateMeasure<?> other = (AbstractRateMeasure<?>)measure;
        if (!(getDividend().equals(other.getDividend()) && getDivisor().equals(other.getDivisor()))){
            return false;
        }
        return true;
    }
    
    @Override
    public boolean matchesSourceGroup(MeasureInterface<?> measure){
        if (measure.getClass() != getClass()){
            return false;
        }
        AbstractRateMeasure<?> other = (AbstractRateMeasure<?>)measure;
        if (!(getDividend().equals(other.getDividend()) && getDivisor().equals(other.getDivisor()))){
            return false;
        }
        if (!super.matchesSourceGroup(other)){
            return false;
        }
        return true;
    }
    
    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append(',');
        sb.append("dividend=").append((dividend==null) ? ("-") : (dividend.stringify())).append(',');
        sb.append("divisor=").append(divisor==null ? ("-") : (divisor.stringify()));
        return sb.toString();
    }
    
    @Override
    public AbstractRateMeasure<OPERANDTYPE> clone(){
        // Gives the copy the clone() results of the operands instead of this instance's operand
        // objects.
        AbstractRateMeasure clone = (AbstractRateMeasure)super.clone();
        if (dividend != null){
            clone.dividend = dividend.clone();
        }
        if (divisor != null){
            clone.divisor = divisor.clone();
        }
        return clone;
    }

    @Override
    public String getKey() {
        // Joins both operand measure keys with a slash, e.g. dividend key "A" and divisor key "B"
        // give "A/B"; if either reference or its measure is missing, the key is an empty string.
        if (getDividend() != null && getDividend().getMeasure() != null && getDivisor() != null && getDivisor().getMeasure() != null){
            return getDividend().getMeasure().getKey() + "/" + getDivisor().getMeasure().getKey();
        } else {
            return "";
        }
    }
    
    /** restores this instances state */
    @Override
    public void restoreState(MementoInterface mi, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
        super.restoreState(mi, cache);
        MementoInterface child = mi.getChild("dividendmeasure");
        if (child != null) {
            child = child.getChild("measure");
            if (child != null) {
                // The type is read under "measuretype" when that string exists, else under
                // "measureType", with MeasureType.Measure as the default either way.
                MeasureType measureType = null;
                if (child.getString("measuretype", null) != null) {
                    measureType = child.getEnum("measuretype", MeasureType.Measure);
                } else {
                    measureType = child.getEnum("measureType", MeasureType.Measure);
                }
                
                // An empty instance of the stored type is created first and then filled from the
                // child memento by the cache; the object the cache returns becomes the operand.
                dividend = (MeasureReference<?>)MeasureSubscription.createMeasureStatic(measureType);
                dividend = (MeasureReference<?>)cache.restoreObjectState(child, dividend);
            }
        }
        
        // Same steps for the divisor under its own child name; a missing child leaves the current
        // divisor untouched.
        child = mi.getChild("divisormeasure");
        if (child != null) {
            child = child.getChild("measure");
            if (child != null) {
                MeasureType measureType = null;
                if (child.getString("measuretype", null) != null) {
                    measureType = child.getEnum("measuretype", MeasureType.Measure);
                } else {
                    measureType = child.getEnum("measureType", MeasureType.Measure);
                }
                divisor = (MeasureReference<?>)MeasureSubscription.createMeasureStatic(measureType);
                divisor = (MeasureReference<?>)cache.restoreObjectState(child, divisor);
            }
        }
    }
    
    /** saves this instances state*/
    @Override
    public void saveState(MementoInterface mi, MementoCacheInterface cache) {
        super.saveState(mi, cache);
        // Each operand goes under a wrapper child named after its role, which restoreState looks
        // up by that name; a null operand writes no child.
        if (dividend != null) {
            MementoInterface child = new GenericMemento("dividendmeasure");
            mi.addChild(child);
            
            cache.addMementoChild(child, dividend);
        }
        
        if (divisor != null) {
            MementoInterface child = new GenericMemento("divisormeasure");
            mi.addChild(child);
            
            cache.addMementoChild(child, divisor);
        } 
    }
    
    public void setDividend(MeasureReference<?> dividend) {
        this.dividend = dividend;
    }
    
    public MeasureReference<?> getDividend() {
        return dividend;
    }
    
    public void setDivisor(MeasureReference<?> divisor) {
        this.divisor = divisor;
    }
    
    public MeasureReference<?> getDivisor() {
        return divisor;
    }
    
    public String getMementoTypeId() {
        return "ratemeasure";
    }

    @Override
    public Collection<MeasureReferenceInterface<?>> getReferredMeasureReferences() {
        // Returns only the operands that are set, dividend first, so the list holds zero to two
        // entries.
        ArrayList<MeasureReferenceInterface<?>> result = new ArrayList<MeasureReferenceInterface<?>>(2);
        if(dividend != null) {
            result.add(dividend);
        }
        if(divisor != null) {
            result.add(divisor);
        }
        return result;
    }

    @Override
    public boolean removeInvalidMeasureReference(MeasureReferenceInterface<?> ref) {
        // The dividend is checked first; if the reference equals both operands, only the dividend
        // is cleared in this call.
        if (ref.equals(getDividend())){
            dividend = null;
            return true;
        } else if (ref.equals(getDivisor())){
            divisor = null;
            return true;
        }
        return false;
    }

    @Override
    public void synchronizeMeasureReferences(Collection<MeasureReferenceInterface<?>> refs) {
        // Null or empty input leaves both operands as they are.
        if(refs == null || refs.isEmpty()) {
            return;
        }
        
        if(dividend != null) {
            for(MeasureReferenceInterface<?> ref : refs) {
                // Swaps in an outside instance only when it is equal to the operand, is not the
                // same object, and its class is the operand's class or a subclass; the first such
                // match in the collection wins, so afterwards this measure refers to that shared
                // instance.
                if(dividend.equals(ref) && dividend != ref && dividend.getClass().isAssignableFrom(ref.getClass())) {
                    dividend = (MeasureReference<?>)ref;
                    break;
                }
            }
        }
        
        if(divisor != null) {
            for(MeasureReferenceInterface<?> ref : refs) {
                if(divisor.equals(ref) && divisor != ref && divisor.getClass().isAssignableFrom(ref.getClass())) {
                    divisor = (MeasureReference<?>)ref;
                    break;
                }
            }
        }
    }
    
    @Override
    public boolean isValid() {
        return super.isValid() && divisor != null && dividend != null;
    }
    
    @Override
    public boolean isAutoSubscribable() {
        // Both operands must resolve to a data object that is a Measure and is itself
        // auto-subscribable; the data object is fetched again for each test.
        return divisor != null && dividend != null
        && divisor.getDataObjectReadOnly() != null && divisor.getDataObjectReadOnly() instanceof Measure && divisor.getDataObjectReadOnly().isAutoSubscribable()
        && dividend.getDataObjectReadOnly() != null && dividend.getDataObjectReadOnly() instanceof Measure && dividend.getDataObjectReadOnly().isAutoSubscribable();
    }
    
}
