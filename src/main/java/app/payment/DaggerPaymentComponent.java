/*
 * Makes PaymentComponents from two required values and makes payment subcomponents from each one.
 * The builder from builder() collects the context and the view model. Its build checks both and
 * moves them into a PaymentComponentImpl. That component's getBuilder gives a SubcomponentBuilder,
 * whose build creates a SubcomponentImpl that points back at the component.
 */
package app.payment;

import android.content.Context;

import dagger.internal.Preconditions;

/**
 * Hand-wired {@link PaymentComponent}, built from a context and the view model that keeps it.
 */
final class DaggerPaymentComponent {
  /**
   * Each call returns a new builder with neither value set.
   */
  static PaymentComponent.Builder builder() {
    return new Builder();
  }

  private static final class Builder implements PaymentComponent.Builder {
    private Context context;

    private PaymentViewModel viewModel;

    @Override
    public Builder setViewModel(PaymentViewModel viewModel) {
      // A null argument fails here with a NullPointerException; calling the setter again replaces
      // the earlier value.
      this.viewModel = Preconditions.checkNotNull(viewModel);
      return this;
    }

    @Override
    public Builder setContext(Context context) {
      this.context = Preconditions.checkNotNull(context);
      return this;
    }

    @Override
    public PaymentComponent build() {
      // build throws if the context or the view model was never set.
      Preconditions.checkBuilderRequirement(context, Context.class);
      Preconditions.checkBuilderRequirement(viewModel, PaymentViewModel.class);
      // Both values are non-null here; a second build on the same builder makes a separate
      // component from the same pair.
      return new PaymentComponentImpl(context, viewModel);
    }
  }

  private static final class PaymentComponentImpl implements PaymentComponent {
    private final Context context;

    private final PaymentViewModel viewModel;

    private PaymentComponentImpl(Context context, PaymentViewModel viewModel) {
      this.context = context;
      this.viewModel = viewModel;
    }

    @Override
    public PaymentSubcomponent.Builder getBuilder() {
      // Every call returns a fresh builder bound to this component.
      return new SubcomponentBuilder(this);
    }
  }

  private static final class SubcomponentBuilder implements PaymentSubcomponent.Builder {
    private final PaymentComponentImpl component;

    private SubcomponentBuilder(PaymentComponentImpl component) {
      this.component = component;
    }

    @Override
    public PaymentSubcomponent build() {
      return new SubcomponentImpl(component);
    }
  }

  /**
   * Its only state is the component it came from, so every subcomponent made from one component
   * reaches that component's context and view model.
   */
  private static final class SubcomponentImpl implements PaymentSubcomponent {
    private final PaymentComponentImpl component;

    private SubcomponentImpl(PaymentComponentImpl component) {
      this.component = component;
    }
  }
}
