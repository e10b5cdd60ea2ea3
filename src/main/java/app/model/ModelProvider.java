/*
 * Exposes a shared Model and a way to reset it; both are left to implementers.
 */
package app.model;

import model.Model;

public interface ModelProvider {
  Model getModel();
  void reset();
}
