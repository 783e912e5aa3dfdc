// Stand-in for the host platform: a form's operation status.
package kd.bos.bill;

public enum OperationStatus {
    VIEW
}
