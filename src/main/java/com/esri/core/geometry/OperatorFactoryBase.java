/*
 * Abstract contract for looking up operators by type and checking whether a type is supported.
 */
package com.esri.core.geometry;

abstract class OperatorFactoryBase
{
  public abstract boolean isSupported(Operator.Type operatorType);

  public abstract Operator getOperator(Operator.Type operatorType);
}
