/*
 * Process-wide singleton that maps each supported operator type to one shared operator instance,
 * filled once in the static initializer. Callers can check isSupported before getOperator, which
 * throws IllegalArgumentException for any type that is not registered.
 */
package com.esri.core.geometry;

import java.util.HashMap;

final class OperatorFactoryLocal extends OperatorFactoryBase
{
  private static final OperatorFactoryLocal INSTANCE = new OperatorFactoryLocal();
  private static HashMap<Operator.Type, Operator> operatorMap = new HashMap<>();

  private OperatorFactoryLocal() {
  }

  public static OperatorFactoryLocal getInstance() {
    return INSTANCE;
  }

  @Override
  public final Operator getOperator(Operator.Type operatorType)
  {
    if (!operatorMap.containsKey(operatorType)) {
      throw new IllegalArgumentException();
    }

    return (Operator)operatorMap.get(operatorType);
  }

  @Override
  public final boolean isSupported(Operator.Type operatorType)
  {
    return operatorMap.containsKey(operatorType);
  }

  /**
   * Seven types are registered here; every request for a given type returns the same instance.
   */
  static
  {
    operatorMap.put(Operator.Type.ExportToJson, new OperatorExportToJsonLocal());
    operatorMap.put(Operator.Type.ImportMapGeometryFromJson, new OperatorImportFromJsonLocal());
    operatorMap.put(Operator.Type.ExportToESRIShape, new OperatorExportToESRIShapeLocal());
    operatorMap.put(Operator.Type.ImportFromESRIShape, new OperatorImportFromESRIShapeLocal());
    operatorMap.put(Operator.Type.DensifyByLength, new OperatorDensifyByLengthLocal());
    operatorMap.put(Operator.Type.ExportToWKB, new OperatorExportToWKBLocal());
    operatorMap.put(Operator.Type.ImportFromWKB, new OperatorImportFromWKBLocal());
  }
}
