package model;

/** Holds the data of the installment phone screen (HpDetail keeps one; it has no fields yet). */
public class ModelData {
}
